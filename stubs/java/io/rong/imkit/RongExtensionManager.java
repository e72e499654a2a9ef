/*
 * Stand-in for the RongCloud IM kit (package io.rong.imkit).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide registry of the chat input's extension modules. It starts with one
 * {@link DefaultExtensionModule}; a chat screen builds its plug-in row from the modules registered
 * when it opens.
 */
public class RongExtensionManager {

    private static final RongExtensionManager INSTANCE = new RongExtensionManager();

    private final List<IExtensionModule> mModules = new ArrayList<>();

    private RongExtensionManager() {
        init();
    }

    public static RongExtensionManager getInstance() {
        return INSTANCE;
    }

    /** Back to the start (RongIM.init): the default module only. */
    synchronized void init() {
        mModules.clear();
        mModules.add(new DefaultExtensionModule());
    }

    /** A copy of the registered modules, in registration order. */
    public synchronized List<IExtensionModule> getExtensionModules() {
        return new ArrayList<>(mModules);
    }

    public synchronized void registerExtensionModule(IExtensionModule module) {
        if (module != null && !mModules.contains(module)) {
            mModules.add(module);
        }
    }

    /** Ignores null and modules that are not registered. */
    public synchronized void unregisterExtensionModule(IExtensionModule module) {
        mModules.remove(module);
    }
}
