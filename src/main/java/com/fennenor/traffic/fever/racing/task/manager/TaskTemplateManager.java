/*
 * Handles offer-wall template files on disk. getTemplateName derives a template name from a
 * download path. saveZipTemplate writes the downloaded bytes as a zip, and unZipFile extracts a
 * zip into the folder that holds it. deleteTemplate clears every entry of the public template
 * directory except the one named exactly as given.
 */
package com.fennenor.traffic.fever.racing.task.manager;

import android.text.TextUtils;

import com.fennenor.traffic.fever.racing.task.util.TaskConstant;
import com.fennenor.traffic.fever.racing.utils.DLog;
import com.fennenor.traffic.fever.racing.utils.http.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Files of the offer-wall template: the zip "<name>.zip" unpacks to the folder "<name>/" beside
 * it, holding offerwall.html and the other pages.
 */
public class TaskTemplateManager {
    private static final TaskTemplateManager instance = new TaskTemplateManager();

    private TaskTemplateManager() {
    }

    public static TaskTemplateManager getInstance() {
        return instance;
    }

    /**
     * The zip's file name without ".zip".
     */
    public String getTemplateName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // For example, "a/b/offer.zip" gives "offer"; a path without '/' is used whole, since
        // lastIndexOf returns -1 and the substring starts at 0.
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.endsWith(".zip") ? name.substring(0, name.length() - 4) : name;
    }

    /**
     * Writes the downloaded zip to dir + name + ".zip"; null when it cannot be written.
     */
    public File saveZipTemplate(Response response, String name, String dir) {
        if (response == null || response.responseContent == null) {
            return null;
        }
        // dir is joined by plain concatenation, so it must end with a separator. Its folder is
        // created first so the write does not fail on a missing directory.
        File file = new File(dir + name + ".zip");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(response.responseContent);
            return file;
        } catch (IOException e) {
            DLog.e(e);
            return null;
        }
    }

    public void unZipFile(File zip) {
        File dir = zip.getParentFile();
        byte[] buffer = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                File out = new File(dir, entry.getName());
                // Entries whose canonical path would land outside the zip's folder, such as names
                // containing "../", are skipped and not written.
                if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are created because a zip may list a file before, or without, its
                // directory entry.
                out.getParentFile().mkdirs();
                try (FileOutputStream fileOut = new FileOutputStream(out)) {
                    // The read loop ends when read returns -1 at the end of the current entry; the
                    // one buffer is reused for every entry.
                    for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                        fileOut.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            // Any IO error stops extraction and leaves the files written so far in place.
            DLog.e(e);
        }
    }

    /**
     * Removes the zip and every older template, keeping the folder of the template name.
     */
    public void deleteTemplate(String name) {
        File[] files = new File(TaskConstant.defaultTemplatePubPath).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only the bare file name is compared, so the "<name>.zip" archive itself is removed
            // as well.
            if (!file.getName().equals(name)) {
                delete(file);
            }
        }
    }

    /**
     * Depth-first: children are deleted before their folder, because File.delete fails on a
     * non-empty directory. Failures are ignored.
     */
    private void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
