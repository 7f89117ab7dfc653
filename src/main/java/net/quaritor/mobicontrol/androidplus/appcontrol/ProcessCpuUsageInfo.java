/*
 * Holds one process's CPU figures as a mutable value that crosses Binder as a Parcelable.
 * Instances come from newBuilder, whose setters fill a Builder that build copies field by field
 * into the private constructor. A Parcel rebuilds them through CREATOR, which reads in the exact
 * order writeToParcel writes. equals and hashCode compare all eight fields, so two readings with
 * the same numbers count as one value.
 */
package net.quaritor.mobicontrol.androidplus.appcontrol;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * CPU use of one process, as one line of {@code dumpsys cpuinfo} gives it.
 */
public final class ProcessCpuUsageInfo implements Parcelable {

    /**
     * Whether the process started (+) or ended (-) within the sampled period.
     */
    public enum AddedStatus {
        /**
         * DEFAULT is what the builder uses when withAddedStatus is never called.
         */
        ADDED, REMOVED, DEFAULT
    }

    public int pid;
    public String processName;
    /**
     * Crosses the Parcel as its enum name, so it must not be null when writeToParcel runs, since
     * name() is called on it.
     */
    public AddedStatus addedStatus;
    public float cpuUsageTotal;
    public float cpuUsageUser;
    public float cpuUsageKernel;
    public int minorFaults;
    public int majorFaults;

    private ProcessCpuUsageInfo(Builder builder) {
        pid = builder.pid;
        processName = builder.processName;
        addedStatus = builder.addedStatus;
        cpuUsageTotal = builder.cpuUsageTotal;
        cpuUsageUser = builder.cpuUsageUser;
        cpuUsageKernel = builder.cpuUsageKernel;
        minorFaults = builder.minorFaults;
        majorFaults = builder.majorFaults;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private ProcessCpuUsageInfo(Parcel in) {
        pid = in.readInt();
        processName = in.readString();
        // valueOf throws IllegalArgumentException if the name read is no constant of AddedStatus,
        // and NullPointerException if the string read is null.
        addedStatus = AddedStatus.valueOf(in.readString());
        cpuUsageTotal = in.readFloat();
        cpuUsageUser = in.readFloat();
        cpuUsageKernel = in.readFloat();
        minorFaults = in.readInt();
        majorFaults = in.readInt();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Parcel readers rebuild instances through this; newArray only allocates, leaving every slot
     * null.
     */
    public static final Creator<ProcessCpuUsageInfo> CREATOR = new Creator<ProcessCpuUsageInfo>() {
        @Override
        public ProcessCpuUsageInfo createFromParcel(Parcel in) {
            return new ProcessCpuUsageInfo(in);
        }

        @Override
        public ProcessCpuUsageInfo[] newArray(int size) {
            return new ProcessCpuUsageInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(pid);
        out.writeString(processName);
        // Writing the name rather than the ordinal keeps parcels readable if the constants are
        // reordered, but not if one is renamed.
        out.writeString(addedStatus.name());
        out.writeFloat(cpuUsageTotal);
        out.writeFloat(cpuUsageUser);
        out.writeFloat(cpuUsageKernel);
        out.writeInt(minorFaults);
        out.writeInt(majorFaults);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public String toString() {
        return "ProcessCpuUsageInfo{pid=" + pid + ", processName='" + processName + "', addedStatus=" + addedStatus
                + ", cpuUsageTotal=" + cpuUsageTotal + ", cpuUsageUser=" + cpuUsageUser + ", cpuUsageKernel=" + cpuUsageKernel
                + ", minorFaults=" + minorFaults + ", majorFaults=" + majorFaults + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ProcessCpuUsageInfo that = (ProcessCpuUsageInfo) o;
        // Floats are compared with Float.compare, so NaN equals NaN and 0.0f differs from -0.0f,
        // unlike ==. This matches hashCode, which hashes the boxed floats by their bit patterns.
        return pid == that.pid && Float.compare(that.cpuUsageTotal, cpuUsageTotal) == 0
                && Float.compare(that.cpuUsageUser, cpuUsageUser) == 0
                && Float.compare(that.cpuUsageKernel, cpuUsageKernel) == 0
                && minorFaults == that.minorFaults && majorFaults == that.majorFaults
                && Objects.equals(processName, that.processName) && addedStatus == that.addedStatus;
    }

    @Override
    public int hashCode() {
        return Objects.hash(pid, processName, addedStatus, cpuUsageTotal, cpuUsageUser, cpuUsageKernel, minorFaults, majorFaults);
    }

    /**
     * {@code ProcessCpuUsageInfo} builder static inner class.
     */
    public static final class Builder {
        private int pid;
        private String processName;
        /**
         * Starts as DEFAULT, so a built object has a non-null status unless withAddedStatus(null)
         * is called. Every other field starts at zero or null.
         */
        private AddedStatus addedStatus = AddedStatus.DEFAULT;
        private float cpuUsageTotal;
        private float cpuUsageUser;
        private float cpuUsageKernel;
        private int minorFaults;
        private int majorFaults;

        private Builder() {
        }

        public Builder withPid(int val) {
            pid = val;
            return this;
        }

        public Builder withProcessName(String val) {
            processName = val;
            return this;
        }

        public Builder withAddedStatus(AddedStatus val) {
            addedStatus = val;
            return this;
        }

        public Builder withCpuUsageTotal(float val) {
            cpuUsageTotal = val;
            return this;
        }

        public Builder withCpuUsageUser(float val) {
            cpuUsageUser = val;
            return this;
        }

        public Builder withCpuUsageKernel(float val) {
            cpuUsageKernel = val;
            return this;
        }

        public Builder withMinorFaults(int val) {
            minorFaults = val;
            return this;
        }

        public Builder withMajorFaults(int val) {
            majorFaults = val;
            return this;
        }

        /**
         * Each call makes a new object from the builder's current values. One builder can
         * therefore produce several instances, and later setter calls do not change those already
         * built.
         */
        public ProcessCpuUsageInfo build() {
            return new ProcessCpuUsageInfo(this);
        }
    }
}
