/*
 * Holds per-package app-control state: install, uninstall, crash and not-responding counts, an
 * AppStatus, install and uninstall permission flags, and an MDM-install flag. Instances come from
 * the full constructor, the Builder, or a Parcel, and are Parcelable so they can cross process
 * boundaries. All fields except packageName are public and mutable; the install monitor and the
 * database test service change them directly before writing the record back. equals and hashCode
 * cover every field, so a record changed in place no longer matches its old hash.
 */
package net.quaritor.mobicontrol.enterprise.appcontrol;

import android.os.Parcel;
import android.os.Parcelable;

public class AppPropertyInfo implements Parcelable {

    @SuppressWarnings({"checkstyle:visibilitymodifier", "squid:S1104", "squid:ClassVariableVisibilityCheck"})
    public final String packageName;
    @SuppressWarnings({"checkstyle:visibilitymodifier", "squid:S1104", "squid:ClassVariableVisibilityCheck"})
    public int installCount;
    @SuppressWarnings({"checkstyle:visibilitymodifier", "squid:S1104", "squid:ClassVariableVisibilityCheck"})
    public int uninstallCount;
    @SuppressWarnings({"checkstyle:visibilitymodifier", "squid:S1104", "squid:ClassVariableVisibilityCheck"})
    public int crashedCount;
    @SuppressWarnings({"checkstyle:visibilitymodifier", "squid:S1104", "squid:ClassVariableVisibilityCheck"})
    public int anrCount;
    @SuppressWarnings({"checkstyle:visibilitymodifier", "squid:S1104", "squid:ClassVariableVisibilityCheck"})
    public AppStatus appStatus = AppStatus.DEFAULT;
    @SuppressWarnings({"checkstyle:visibilitymodifier", "squid:S1104", "squid:ClassVariableVisibilityCheck"})
    public boolean isEnabledInstall = true;
    @SuppressWarnings({"checkstyle:visibilitymodifier", "squid:S1104", "squid:ClassVariableVisibilityCheck"})
    public boolean isEnabledUninstall = true;
    @SuppressWarnings({"checkstyle:visibilitymodifier", "squid:S1104", "squid:ClassVariableVisibilityCheck"})
    public boolean isMDMInstall = false;

    //region Constructors
    public AppPropertyInfo(final String packageName, final int installCount, final int uninstallCount,
                           final int crashedCount, final int anrCount, final AppStatus appStatus,
                           final boolean isEnabledInstall, final boolean isEnabledUninstall, final boolean isMDMInstall) {
        // Copies each argument as given; a null appStatus passes here, but hashCode and
        // writeToParcel would then fail on it.
        this.packageName = packageName;
        this.installCount = installCount;
        this.uninstallCount = uninstallCount;
        this.crashedCount = crashedCount;
        this.anrCount = anrCount;
        this.appStatus = appStatus;
        this.isEnabledInstall = isEnabledInstall;
        this.isEnabledUninstall = isEnabledUninstall;
        this.isMDMInstall = isMDMInstall;
    }

    /**
     * Copies the Builder's fields one for one, so anything left unset keeps the Builder defaults.
     */
    @SuppressWarnings("squid:S1121")
    private AppPropertyInfo(final Builder builder) {
        packageName = builder.packageName;
        installCount = builder.installCount;
        uninstallCount = builder.uninstallCount;
        crashedCount = builder.crashedCount;
        anrCount = builder.anrCount;
        appStatus = builder.appStatus;
        isEnabledInstall = builder.isEnabledInstall;
        isEnabledUninstall = builder.isEnabledUninstall;
        isMDMInstall = builder.isMDMInstall;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one must be
     * mirrored in the other. A status code outside 0 to 3 throws IllegalArgumentException, and
     * only a byte of 1 reads as true.
     */
    public AppPropertyInfo(final Parcel source) {
        packageName = source.readString();
        installCount = source.readInt();
        uninstallCount = source.readInt();
        crashedCount = source.readInt();
        anrCount = source.readInt();
        appStatus = AppStatus.fromRaw(source.readInt());
        isEnabledInstall = source.readByte() == 1;
        isEnabledUninstall = source.readByte() == 1;
        isMDMInstall = source.readByte() == 1;
    }
    //endregion

    @SuppressWarnings("squid:S1067")
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // AppPropertyInfo.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final AppPropertyInfo that = (AppPropertyInfo) o;

        // All nine fields must match; packageName is compared last with equals.
        return installCount == that.installCount
                && uninstallCount == that.uninstallCount
                && crashedCount == that.crashedCount
                && anrCount == that.anrCount
                && appStatus == that.appStatus
                && isEnabledInstall == that.isEnabledInstall
                && isEnabledUninstall == that.isEnabledUninstall
                && isMDMInstall == that.isMDMInstall
                && packageName.equals(that.packageName);

    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination over the same fields equals uses, with each boolean
        // adding 1 or 0. appStatus contributes the enum's identity hash, which holds within one
        // process but is not stable across processes.
        int result = packageName.hashCode();
        result = 31 * result + installCount;
        result = 31 * result + uninstallCount;
        result = 31 * result + crashedCount;
        result = 31 * result + anrCount;
        result = 31 * result + appStatus.hashCode();
        result = 31 * result + (isEnabledInstall ? 1 : 0);
        result = 31 * result + (isEnabledUninstall ? 1 : 0);
        result = 31 * result + (isMDMInstall ? 1 : 0);
        return result;
    }

    //region Builder methods
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Copies every field, so changes made through the returned builder never touch the source
     * object.
     */
    public static Builder newBuilder(final AppPropertyInfo appPropertyInfo) {
        return new Builder()
                .withPackageName(appPropertyInfo.packageName)
                .withInstallCount(appPropertyInfo.installCount)
                .withUninstallCount(appPropertyInfo.uninstallCount)
                .withCrashedCount(appPropertyInfo.crashedCount)
                .withAnrCount(appPropertyInfo.anrCount)
                .withAppStatus(appPropertyInfo.appStatus)
                .withIsEnabledInstall(appPropertyInfo.isEnabledInstall)
                .withIsEnabledUninstall(appPropertyInfo.isEnabledUninstall)
                .withIsMDMInstall(appPropertyInfo.isMDMInstall);
    }

    /**
     * Fluent setters each return the same builder; build performs no validation, so packageName
     * can remain null if never set.
     */
    public static final class Builder {
        private String packageName;
        private int installCount;
        private int uninstallCount;
        private int crashedCount;
        private int anrCount;
        /**
         * Defaults for unset values: DEFAULT status, install and uninstall allowed, not an MDM
         * install, all counts 0.
         */
        private AppStatus appStatus = AppStatus.DEFAULT;
        private boolean isEnabledInstall = true;
        private boolean isEnabledUninstall = true;
        private boolean isMDMInstall = false;

        /**
         * Private, so builders come only from the two newBuilder methods.
         */
        private Builder() {
        }

        public Builder withPackageName(final String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder withInstallCount(final int installCount) {
            this.installCount = installCount;
            return this;
        }

        public Builder withUninstallCount(final int uninstallCount) {
            this.uninstallCount = uninstallCount;
            return this;
        }

        public Builder withCrashedCount(final int crashedCount) {
            this.crashedCount = crashedCount;
            return this;
        }

        public Builder withAnrCount(final int anrCount) {
            this.anrCount = anrCount;
            return this;
        }

        public Builder withAppStatus(final AppStatus appStatus) {
            this.appStatus = appStatus;
            return this;
        }

        public Builder withIsEnabledInstall(final boolean isEnabledInstall) {
            this.isEnabledInstall = isEnabledInstall;
            return this;
        }

        public Builder withIsEnabledUninstall(final boolean isEnabledUninstall) {
            this.isEnabledUninstall = isEnabledUninstall;
            return this;
        }

        public Builder withIsMDMInstall(final boolean isMDMInstall) {
            this.isMDMInstall = isMDMInstall;
            return this;
        }

        /**
         * Each call creates a new instance from the builder's current values, so one builder can
         * produce several records.
         */
        public AppPropertyInfo build() {
            return new AppPropertyInfo(this);
        }
    }
    //endregion

    @SuppressWarnings("squid:S1610")
    public enum AppStatus {
        /**
         * These codes are what getStatus writes to parcels and the database, and what fromRaw maps
         * back; renumbering them changes stored data.
         */
        DEFAULT(0),
        ENABLED(1),
        DISABLED_SOFT(2),
        DISABLED_HARD(3);
        private final int status;

        AppStatus(final int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }

        /**
         * Shows only the numeric code, so DISABLED_SOFT prints as AppStatus{status=2}, which is
         * also what the enclosing toString shows.
         */
        @Override
        public String toString() {
            return "AppStatus{" +
                    "status=" + getStatus() +
                    '}';
        }

        @SuppressWarnings("squid:S1552")
        public static AppStatus fromRaw(final int status) {
            // The inverse of getStatus. Any other code, such as 4 or -1, throws
            // IllegalArgumentException instead of falling back to DEFAULT.
            switch (status) {
                case 0:
                    return DEFAULT;
                case 1:
                    return ENABLED;
                case 2:
                    return DISABLED_SOFT;
                case 3:
                    return DISABLED_HARD;
                default:
                    throw new IllegalArgumentException("Unknown status code");
            }
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Write order must match the Parcel constructor: the string, four counts, the status code,
        // then three flag bytes of 1 or 0.
        dest.writeString(packageName);
        dest.writeInt(installCount);
        dest.writeInt(uninstallCount);
        dest.writeInt(crashedCount);
        dest.writeInt(anrCount);
        dest.writeInt(appStatus.getStatus());
        dest.writeByte((byte) (isEnabledInstall ? 1 : 0));
        dest.writeByte((byte) (isEnabledUninstall ? 1 : 0));
        dest.writeByte((byte) (isMDMInstall ? 1 : 0));
    }

    /**
     * Required by the Parcelable contract; it unmarshals through the Parcel constructor.
     */
    public static final Parcelable.Creator<AppPropertyInfo> CREATOR = new Parcelable.Creator<AppPropertyInfo>() {

        @Override
        public AppPropertyInfo createFromParcel(final Parcel source) {
            return new AppPropertyInfo(source);
        }

        @Override
        public AppPropertyInfo[] newArray(final int size) {
            return new AppPropertyInfo[size];
        }
    };

    @SuppressWarnings("squid:S1192")
    @Override
    public String toString() {
        // The print action of AppPropertyDBTestService logs the record through this method.
        return "AppPropertyInfo{" +
                "packageName='" + packageName + '\'' +
                ", installCount=" + installCount +
                ", uninstallCount=" + uninstallCount +
                ", crashedCount=" + crashedCount +
                ", anrCount=" + anrCount +
                ", appStatus=" + appStatus +
                ", isEnabledInstall=" + isEnabledInstall +
                ", isEnabledUninstall=" + isEnabledUninstall +
                ", isMDMInstall=" + isMDMInstall +
                '}';
    }
}
