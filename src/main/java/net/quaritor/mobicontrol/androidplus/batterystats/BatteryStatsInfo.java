/*
 * Carries battery usage totals and a list of per-application entries between processes as a
 * Parcelable. Instances come either from the Builder, which collects the seven numeric totals and
 * the entry list and hands them to the private constructor, or from CREATOR, which rebuilds them
 * from a Parcel. writeToParcel and the Parcel constructor must write and read the same fields in
 * the same order, with the entry list carried last inside a Bundle. equals and hashCode take every
 * field into account, including the entry list.
 */
package net.quaritor.mobicontrol.androidplus.batterystats;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Holder of the general battery metrics data with convenient builder and parcelable implementation
 * Contains metrics for each individual application
 */
public final class BatteryStatsInfo implements Parcelable {

    /**
     * Key for the entry list inside the Bundle, used both when writing and when reading the
     * parcel.
     */
    public static final String BATTERY_SIPPER_LIST = "batterySipperList";

    public int dischargeAmount;
    public double totalPower;
    public double computedPower;
    public double maxPower;
    public double maxDrainedPower;
    public double maxRealPower;
    public double minDrainedPower;
    /**
     * Starts empty, so an instance built without entries can still be iterated. The Parcel
     * constructor replaces it with the list read from the Bundle.
     */
    public ArrayList<BatterySipperInfo> batterySippers  = new ArrayList<>();

    /**
     * Reads the int and the six doubles in exactly the order writeToParcel writes them. The parcel
     * holds no field names, so swapping two reads would silently put one total into another field.
     */
    protected BatteryStatsInfo(Parcel in) {
        dischargeAmount = in.readInt();
        totalPower = in.readDouble();
        computedPower = in.readDouble();
        maxPower = in.readDouble();
        maxDrainedPower = in.readDouble();
        maxRealPower = in.readDouble();
        minDrainedPower = in.readDouble();

        // The class loader of this class is passed so the Bundle can recreate the
        // BatterySipperInfo entries it holds.
        Bundle bundle = in.readBundle(getClass().getClassLoader());
        batterySippers = bundle.getParcelableArrayList(BATTERY_SIPPER_LIST);
    }

    /**
     * Copies each total from the Builder. The entries are added into this instance's own list, so
     * later changes to the list given to the Builder do not reach the built object.
     */
    private BatteryStatsInfo(Builder builder) {
        dischargeAmount = builder.dischargeAmount;
        totalPower = builder.totalPower;
        computedPower = builder.computedPower;
        maxPower = builder.maxPower;
        maxDrainedPower = builder.maxDrainedPower;
        maxRealPower = builder.maxRealPower;
        minDrainedPower = builder.minDrainedPower;
        // If withBatterySippers was never called, the Builder's list is null. In that case the
        // list here stays empty instead of failing in addAll.
        if (builder.batterySippers != null) {
            batterySippers.addAll(builder.batterySippers);
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final Creator<BatteryStatsInfo> CREATOR = new Creator<BatteryStatsInfo>() {
        @Override
        public BatteryStatsInfo createFromParcel(Parcel in) {
            return new BatteryStatsInfo(in);
        }

        @Override
        public BatteryStatsInfo[] newArray(int size) {
            return new BatteryStatsInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero tells the parcel framework that the written contents include no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dischargeAmount);
        dest.writeDouble(totalPower);
        dest.writeDouble(computedPower);
        dest.writeDouble(maxPower);
        dest.writeDouble(maxDrainedPower);
        dest.writeDouble(maxRealPower);
        dest.writeDouble(minDrainedPower);

        // The list is written after the numeric fields, inside a Bundle under BATTERY_SIPPER_LIST.
        // This matches the read order of the Parcel constructor.
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(BATTERY_SIPPER_LIST, batterySippers);
        dest.writeBundle(bundle);
    }

    @Override
    public String toString() {
        return "BatteryStatsInfo{" +
                "dischargeAmount='" + dischargeAmount + '\'' +
                "totalPower='" + totalPower + '\'' +
                "computedPower='" + computedPower + '\'' +
                "maxPower='" + maxPower + '\'' +
                "maxDrainedPower='" + maxDrainedPower + '\'' +
                "maxRealPower='" + maxRealPower + '\'' +
                "minDrainedPower='" + minDrainedPower + '\'' +
                "batterySippers='" + batterySippersToString() + '\'' +
                '}';
    }

    /**
     * Shows only each entry's userId, each followed by a comma. For entries with user ids 0 and 10
     * the result is "[0,10,]"; an empty list gives "[]".
     */
    private String batterySippersToString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (BatterySipperInfo batterySipperInfo : batterySippers) {
            sb.append(batterySipperInfo.userId).append(",");
        }
        sb.append("]");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing runtime classes rather than using instanceof allows equality only between
        // exact BatteryStatsInfo objects. The class is final, so both checks behave the same here.
        if (o == null || getClass() != o.getClass()) return false;

        BatteryStatsInfo that = (BatteryStatsInfo) o;

        if (dischargeAmount != that.dischargeAmount) return false;
        if (totalPower != that.totalPower) return false;
        if (computedPower != that.computedPower) return false;
        if (maxPower != that.maxPower) return false;
        if (maxDrainedPower != that.maxDrainedPower) return false;
        if (maxRealPower != that.maxRealPower) return false;
        if (minDrainedPower != that.minDrainedPower) return false;
        return batterySippers.equals(that.batterySippers);
    }

    @Override
    public int hashCode() {
        // Starts from the int field and folds in each double's boxed hash, then the list hash,
        // multiplying the running result by 31 before each addition.
        int result = dischargeAmount;
        result = 31 * result + Double.valueOf(totalPower).hashCode();
        result = 31 * result + Double.valueOf(computedPower).hashCode();
        result = 31 * result + Double.valueOf(maxPower).hashCode();
        result = 31 * result + Double.valueOf(maxDrainedPower).hashCode();
        result = 31 * result + Double.valueOf(maxRealPower).hashCode();
        result = 31 * result + Double.valueOf(minDrainedPower).hashCode();
        result = 31 * result + batterySippers.hashCode();
        return result;
    }

    /**
     * Totals default to 0 and the entry list to null until set. Every setter returns the same
     * Builder, so calls can be chained before build.
     */
    public static final class Builder {

        private int dischargeAmount = 0;
        private double totalPower = 0;
        private double computedPower = 0;
        private double maxPower = 0;
        private double maxDrainedPower = 0;
        private double maxRealPower = 0;
        private double minDrainedPower = 0;
        private ArrayList<BatterySipperInfo> batterySippers;

        private Builder() {
        }

        public Builder withDischargeAmount(int val) {
            dischargeAmount = val;
            return this;
        }

        public Builder withTotalPower(double val) {
            totalPower = val;
            return this;
        }

        public Builder withComputedPower(double val) {
            computedPower = val;
            return this;
        }

        public Builder withMaxPower(double val) {
            maxPower = val;
            return this;
        }

        public Builder withMaxDrainedPower(double val) {
            maxDrainedPower = val;
            return this;
        }

        public Builder withMaxRealPower(double val) {
            maxRealPower = val;
            return this;
        }

        public Builder withMinDrainedPower(double val) {
            minDrainedPower = val;
            return this;
        }

        /**
         * Keeps the given reference; the entries are copied into a new list only when build runs.
         */
        public Builder withBatterySippers(ArrayList<BatterySipperInfo> val) {
            batterySippers = val;
            return this;
        }

        /**
         * Each call creates a new instance from the current values, so one Builder can produce
         * several objects.
         */
        public BatteryStatsInfo build() {
            return new BatteryStatsInfo(this);
        }
    }
}
