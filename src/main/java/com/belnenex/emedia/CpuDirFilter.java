/*
 * Matches names made only of "cpu" followed by digits, so cpu0 and cpu12 pass while cpufreq and
 * cpuidle do not.
 */
package com.belnenex.emedia;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the per-core entries cpu0, cpu1, ... of /sys/devices/system/cpu.
 */
class CpuDirFilter implements FileFilter {
	final MainActivity activity;

	CpuDirFilter(MainActivity activity) {
		this.activity = activity;
	}

	public boolean accept(File file) {
		return file.getName().matches("cpu[0-9]+");
	}
}
