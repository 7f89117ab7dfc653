/*
 * Declares the app-control operations: checking whether an app is installed or in the foreground,
 * installing and uninstalling packages, listing installed apps, switching install, uninstall,
 * launch and enabled state per app, reading the stored status and property record or the native
 * status, removing a stored record, and registering or unregistering the package receiver.
 * ApplicationManagerFactory supplies the implementation.
 */
package net.quaritor.mobicontrol.enterprise.appcontrol;

import java.util.List;

public interface ApplicationManager {

    boolean isApplicationForeground(String app);

	boolean uninstallApplication(String app);

	boolean isApplicationInstalled(String app);

    /**
     * The flag says whether an installed package of the same name is replaced.
     */
    boolean installApplication(String apkPath, boolean replaceExisting);

    boolean isEnabledApplicationInstall(String app);

    boolean isEnabledApplicationUninstall(String app);

    List<String> getInstalledApps(boolean all);

    void setEnabledApplicationInstall(String app, boolean isEnabled);

    void setEnabledApplicationUninstall(String app, boolean isEnabled);

    void setEnabledApplicationLaunch(String app, boolean isEnabled);

    AppPropertyInfo getAppPropertyInfo(String app);

    void setEnabledApplication(String app, boolean isEnabled);

    AppPropertyInfo.AppStatus getAppStatus(String app);

    int getNativeAppStatus(String app);

    void removeAppPropertyInfo(String app);

    void registerPackageReceiver();

    void unregisterPackageReceiver();


}
