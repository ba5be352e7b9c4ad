/*
 * Reads /proc/<pid>/status through ProcFile and takes the real UID from its "Uid:" line, returning
 * -1 when it can't. get builds the file path from the PID, and getUid parses the already-loaded
 * text.
 */
package com.fennenor.traffic.fever.racing.task.util.processutil;

import android.text.TextUtils;

/**
 * Represents "/proc/pid/status" file
 */
public final class Status extends ProcFile {
    private Status(String path) {
        super(path);
    }

    /**
     * Gets a status object for a given process ID.
     */
    public static Status get(int pid) {
        // The file is read during construction, so a PID with no /proc entry makes this call
        // throw, not getUid.
        return new Status(String.format("/proc/%d/status", pid));
    }

    // field format: Uid:    %d   %d    %d    %d
    //               name:   real effective saved set  fs
    /**
     * 获取uid字段值
     */
    private String readUidField() {
        final String[] lines = this.content.split("\n");

        for (String line : lines) {
            if (line.startsWith("Uid" + ":")) {
                // Splitting on "Uid:" leaves the four ID columns in tokens[1]; for example,
                // "\t10117\t10117\t10117\t10117" is trimmed to "10117\t10117\t10117\t10117".
                String[] tokens = line.split("Uid" + ":");
                return tokens[1].trim();
            }
        }

        return null;
    }

    public int getUid() {
        try {
            String line = readUidField();

            if (TextUtils.isEmpty(line)) return -1;

            // May be in the the following format.
            // e.g: " 10117      10117   10117   10117  "
            String[] fields = line.split("\\s+");

            // The first column is the real UID. The trim in readUidField keeps fields[0] from
            // being empty, and any parse failure falls through to -1.
            return Integer.parseInt(fields[0]);
        } catch (Exception e) {
            return -1;
        }
    }
}
