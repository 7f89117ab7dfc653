package net.quaritor.sotiandroidplusmdmcommon;

public final class R {
    private R() {}
}
