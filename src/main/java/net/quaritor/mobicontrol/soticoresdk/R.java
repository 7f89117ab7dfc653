package net.quaritor.mobicontrol.soticoresdk;

public final class R {
    private R() {
    }
}
