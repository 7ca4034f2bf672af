/*
 * Holds one module's id and server URL, fixed at construction, plus the config and user that
 * ForumService fills in. isSignedIn tests only for a user. Each switch method is true only when
 * the config is loaded and its field is exactly "1", so "true", "01" or a missing field give
 * false.
 */
package com.wellaren.model.forum;

/**
 * One forum module's account: the forum's config and the signed-in user, each null until loaded.
 */
public final class ForumAccount {
    public final long moduleId;
    public final String url;
    public ForumConfig config;
    public ForumUser user;

    public ForumAccount(long moduleId, String url) {
        this.moduleId = moduleId;
        this.url = url;
    }

    public final boolean isSignedIn() {
        return user != null;
    }

    public final boolean isGuestSearchEnabled() {
        return config != null && "1".equals(config.guestSearchEnabled);
    }

    public final boolean isPeopleHidden() {
        return config != null && "1".equals(config.peopleHidden);
    }

    public final boolean isMessageEnabled() {
        return config != null && "1".equals(config.messageEnabled);
    }

    public final boolean isConversationEnabled() {
        return config != null && "1".equals(config.conversationEnabled);
    }
}
