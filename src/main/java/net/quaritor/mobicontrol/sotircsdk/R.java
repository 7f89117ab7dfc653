package net.quaritor.mobicontrol.sotircsdk;

public final class R {
    private R() {}
}
