/*
 * Stand-in for the RongCloud IM kit (package io.rong.imkit).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package io.rong.imkit;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.List;

/** A set of plug-ins for the chat input, registered with {@link RongExtensionManager}. */
public interface IExtensionModule {

    /** The plug-ins shown in a conversation of the given type, in order. */
    List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);
}
