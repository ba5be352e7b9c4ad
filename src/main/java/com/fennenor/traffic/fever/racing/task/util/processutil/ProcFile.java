/*
 * Takes a snapshot of a text file, mainly under /proc, by reading it whole into content at
 * construction, and makes it Parcelable by writing the path together with that text. length
 * reports the size of the snapshot instead of the size on disk, since /proc entries commonly
 * report a length of 0.
 */
package com.fennenor.traffic.fever.racing.task.util.processutil;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import lombok.SneakyThrows;

/**
 * Represents a file within the virtual /proc file system.
 */
public class ProcFile extends File implements Parcelable {
  final String content;

  ProcFile(String fileName) {
    super(fileName);
    // The read happens once, here, so later changes to the file are not seen. A missing or
    // unreadable file makes the constructor throw the IOException passed through by SneakyThrows.
    content = readFile(fileName);
  }

  ProcFile(Parcel parcel) {
    super(parcel.readString());
    content = parcel.readString();
  }

  /**
   * SneakyThrows lets the checked IOException escape without a throws clause, so callers can
   * receive it even though the signature does not declare it.
   */
  @SneakyThrows
  static String readFile(String fileName) {
    BufferedReader reader = null;
    try {
      final StringBuilder buffer = new StringBuilder();
      // The separator starts empty and becomes "\n" after the first line, so the lines "a" and "b"
      // give "a\nb" with no trailing newline, and an empty file gives "".
      String separator = "";
      reader = new BufferedReader(
          new InputStreamReader(new FileInputStream(fileName), "UTF-8"));
      for (String line = reader.readLine(); line != null; line = reader.readLine()) {
        buffer.append(separator);
        buffer.append(line);
        separator = "\n";
      }
      return buffer.toString();
    } finally {
      if (reader != null) {
        reader.close();
      }
    }
  }

  /**
   * Counts the UTF-16 chars of the snapshot, not bytes, so for non-ASCII text it differs from the
   * file's byte size.
   */
  @Override public long length() {
    return content.length();
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    // Only the path and the text are written, and the receiving side rebuilds the object from them
    // without reading the file again.
    dest.writeString(getAbsolutePath());
    dest.writeString(content);
  }

  @Override public int describeContents() {
    return 0;
  }

  public static final Creator<ProcFile> CREATOR = new Creator<ProcFile>() {
    @Override public ProcFile createFromParcel(Parcel source) {
      return new ProcFile(source);
    }

    @Override public ProcFile[] newArray(int size) {
      return new ProcFile[size];
    }
  };
}
