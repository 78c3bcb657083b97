// Stand-in for the core plugin's addon API: the base of every addon.
package de.galvedor.api;

public abstract class AwdAddon {
    private AddonContext ctx;

    protected AddonContext ctx() {
        return ctx;
    }

    /** How the host hands the addon its context and enables it. */
    public final void enable(AddonContext ctx) {
        this.ctx = ctx;
        onEnable();
    }

    public abstract void onEnable();
}
