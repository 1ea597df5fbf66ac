/*
 * Polls the copy progress reported through the activity every half second, starting after a
 * one-second delay, until the activity's stopped flag is set. Each reply is split on CRLF after
 * the "getCopyProgress" marker: field 1 is the file name, field 2 the percent and field 3 a status
 * code. It posts handler messages for progress (1), a changed file (2), a tip (3), a copy error
 * (4) and an SD card error (5). After any of the last three, it also finishes the activity.
 */
package com.belnenex.emedia;

/**
 * 检查拷贝进度
 * 
 */
class CopyProgressTask implements java.lang.Runnable {
    final CopyFileActivity activity;

    CopyProgressTask(CopyFileActivity aActivity) {
        activity = aActivity;
    }

    public void run() {
        int errcount = 0;
        int sdcarderrcount = 0;
        int tooltiperrcount = 0;
        // Highest percent seen so far; it only ever rises, so the percent shown never goes
        // backwards.
        int completePercent = 0; //防止出现回滚现象而加的一个临时变量
        
        int initStartDelay = 1000;
        try {
            Thread.sleep(initStartDelay);
        } catch (InterruptedException e1) {
        }
        // The stopped flag is checked only once per pass, so stopping can lag by up to one sleep
        // and one read.
        while (true) {
            if (activity.stopped) {
                break;
            }
            try {
                Thread.sleep(500);
                activity.progressInfo = activity.readProgress(); //获取的进度百分比信息
                if (activity.progressInfo.contains("getCopyProgress")) {
                    String info = activity.progressInfo.substring(activity.progressInfo
                            .indexOf("getCopyProgress"));
                    String[] progressFields = info.split("\r\n");
                    // Math.max keeps the bar from dropping: with completePercent 40 and a reported
                    // 35, progress stays 40 and no message is sent.
                    activity.progress = Math.max(completePercent, Integer.valueOf(progressFields[2]));
                    if (activity.ignoreFileName) {
                        // Message 1 is sent only when the new value exceeds completePercent.
                        if (completePercent < activity.progress) {
                            completePercent = activity.progress;
                            activity.handler.sendEmptyMessage(1);
                        }
                    }
                    else if (progressFields[1].equals(activity.currentFileName)) {
                        if (completePercent < activity.progress) {
                            completePercent = activity.progress;
                            activity.handler.sendEmptyMessage(1);
                        }
                    }
                    // 正在拷贝的文件已变化
                    else if ((!progressFields[1].equals(activity.currentFileName))
                            && !("".equals(activity.currentFileName))) {
                        activity.currentFileName = progressFields[1];
                        if (completePercent < activity.progress) {
                            completePercent = activity.progress;
                            activity.handler.sendEmptyMessage(2);
                        }
                    }
                    // The three status counters work the same way: the first two polls in a row
                    // with the code only count, the third sends the message and finishes, and any
                    // poll with another code resets the counter to 0.
                    if (progressFields[3].equals("E")) {
                        if (errcount < 2)
                            errcount++;
                        else {
                            activity.handler.sendEmptyMessage(4); //发送出错信息
                            activity.finish();
                        }
                    } else {
                        errcount = 0;
                    }

                    if (progressFields[3].equals("SD")) {
                        if (sdcarderrcount < 2)
                            sdcarderrcount++;
                        else {
                            activity.handler.sendEmptyMessage(5);// 发送SD卡出错信息
                            activity.finish();
                        }
                    } else {
                        sdcarderrcount = 0;
                    }

                    if (progressFields[3].equals("T")) {
                        if (tooltiperrcount < 2)
                            tooltiperrcount++;
                        else {
                            activity.handler.sendEmptyMessage(3); // 发送提示信息
                            activity.finish();
                        }
                    } else {
                        tooltiperrcount = 0;
                    }
                }
            } catch (Exception ex) {
                continue;
            }
        }
    }
}
