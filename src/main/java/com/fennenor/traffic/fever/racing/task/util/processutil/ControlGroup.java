/*
 * Parses one line of a /proc/<pid>/cgroup file in cgroup-v1 form "hierarchy-ID:subsystems:path"
 * into its three fields. It can also write these fields to a Parcel and rebuild them from one, so
 * the object can be handed between components. The package-private string constructor is the
 * parsing entry point, and writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.fennenor.traffic.fever.racing.task.util.processutil;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents the control group to which a process belongs. The control group defines the
 * scheduling priority and access to system resources.
 *
 * <p>A control group comprises one or more subsystems as well as a path within their hierarchies.
 */
public class ControlGroup implements Parcelable {
  /** [cgroup-v1] the pathname of the control group relative to the root of the hierarchy mount. */
  public final String group;
  /** [cgroup-v1] a comma-separated list of the subsystems bound to the hierarchy. */
  public final String subsystems;
  /** [cgroup-v1] the unique ID of the cgroup hierarchy on which this subsystem is mounted. */
  private final int hierarchyId;

  /**
   * For example, "4:cpu,cpuacct:/apps" gives hierarchyId 4, subsystems "cpu,cpuacct" and group
   * "/apps". A line with fewer than three fields throws ArrayIndexOutOfBoundsException, and a
   * non-numeric first field throws NumberFormatException.
   */
  ControlGroup(String line) {
    final String fields[] = line.split(":");
    hierarchyId = Integer.parseInt(fields[0]);
    subsystems = fields[1];
    group = fields[2];
  }

  /**
   * Reads the int first, then subsystems, then group, in the same order writeToParcel writes them;
   * changing one order without the other would mix up the fields.
   */
  private ControlGroup(Parcel parcel) {
    hierarchyId = parcel.readInt();
    subsystems = parcel.readString();
    group = parcel.readString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(hierarchyId);
    dest.writeString(subsystems);
    dest.writeString(group);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<ControlGroup> CREATOR = new Creator<ControlGroup>() {
    @Override
    public ControlGroup createFromParcel(Parcel source) {
      return new ControlGroup(source);
    }

    @Override
    public ControlGroup[] newArray(int size) {
      return new ControlGroup[size];
    }
  };
}
