/*
 * Stand-in for the RongCloud IM kit (package io.rong.imkit).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package io.rong.imkit;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * The module registered from the start. It brings no plug-ins of its own here; subclasses add
 * theirs by overriding {@link #getPluginModules} (and may call super for this, empty, list).
 */
public class DefaultExtensionModule implements IExtensionModule {

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        return new ArrayList<>();
    }
}
