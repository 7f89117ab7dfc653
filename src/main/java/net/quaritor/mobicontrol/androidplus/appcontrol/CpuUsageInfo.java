/*
 * A parcelable list of per-process CPU usage records, built either through its `Builder` or from a
 * parcel. The list travels across the parcel inside a `Bundle` under the `PROCESS_LIST` key.
 * Equality, hash code and string form all depend only on that list.
 */
package net.quaritor.mobicontrol.androidplus.appcontrol;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class CpuUsageInfo implements Parcelable {
    /**
     * The bundle key shared by `writeToParcel` and the parcel constructor; both must use the same
     * key.
     */
    public static final String PROCESS_LIST = "processList";

    public ArrayList<ProcessCpuUsageInfo> processCpuUsageInfos = new ArrayList<ProcessCpuUsageInfo>();

    private CpuUsageInfo(Builder builder) {
        // The builder's entries are copied into this object's own list, so later changes to the
        // list passed to `withProcessList` are not reflected here.
        this.processCpuUsageInfos.addAll(builder.processList);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final Creator<CpuUsageInfo> CREATOR = new Creator<CpuUsageInfo>() {
        @Override
        public CpuUsageInfo createFromParcel(Parcel in) {
            return new CpuUsageInfo(in);
        }

        @Override
        public CpuUsageInfo[] newArray(int size) {
            return new CpuUsageInfo[size];
        }
    };

    protected CpuUsageInfo(Parcel in) {
        // The class loader is passed so that the `ProcessCpuUsageInfo` entries inside the bundle
        // can be recreated while unparcelling.
        Bundle data = in.readBundle(getClass().getClassLoader());
        // Replaces the field's initial empty list with the list read back from the bundle.
        processCpuUsageInfos = data.getParcelableArrayList(PROCESS_LIST);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        Bundle data = new Bundle();
        data.putParcelableArrayList(PROCESS_LIST, processCpuUsageInfos);
        out.writeBundle(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "CpuUsageInfo{" +
                "cpuUsageInfos='" + cpuUsageInfosToString() + '\'' +
                '}';
    }

    private String cpuUsageInfosToString() {
        // Every entry is followed by a comma, so two entries a and b print as "[a,b,]".
        StringBuilder stringBuilder = new StringBuilder("[");
        for (ProcessCpuUsageInfo processCpuUsageInfo : processCpuUsageInfos) {
            stringBuilder.append(processCpuUsageInfo.toString()).append(",");
        }
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CpuUsageInfo that = (CpuUsageInfo) o;

        // Two instances are equal when their lists hold equal records in the same order.
        return processCpuUsageInfos.equals(that.processCpuUsageInfos);

    }

    @Override
    public int hashCode() {
        return processCpuUsageInfos.hashCode();
    }

    /**
     * {@code CpuUsageInfo} builder static inner class.
     */
    public static final class Builder {
        private List<ProcessCpuUsageInfo> processList;

        private Builder() {
        }

        /**
         * Sets the {@code processList} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param ProcessList the {@code processList} to set
         * @return a reference to this Builder
         */
        public Builder withProcessList(List<ProcessCpuUsageInfo> ProcessList) {
            // This list is only read when `build` runs, and `build` copies its entries.
            this.processList = ProcessList;
            return this;
        }

        /**
         * Returns a {@code CpuUsageInfo} built from the parameters previously set.
         *
         * @return a {@code CpuUsageInfo} built with parameters of this {@code CpuUsageInfo.Builder}
         */
        public CpuUsageInfo build() {
            return new CpuUsageInfo(this);
        }
    }
}
