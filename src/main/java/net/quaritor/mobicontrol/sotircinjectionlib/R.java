package net.quaritor.mobicontrol.sotircinjectionlib;

public final class R {
    private R() {}
}
