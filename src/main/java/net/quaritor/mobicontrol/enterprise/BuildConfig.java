package net.quaritor.mobicontrol.enterprise;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.quaritor.mobicontrol.enterprise.juniper";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "enterpriseFull";
  public static final int VERSION_CODE = 118020101;
  public static final String VERSION_NAME = "1.18.2.101+e6381fd7";
}
