package com.wellaren.model.forum;

/**
 * The forum's config, as its server gives it: each switch is "1" when on.
 */
public final class ForumConfig {
    public String signUpEnabled;
    public String guestPeopleEnabled;
    public String guestSearchEnabled;
    public String peopleHidden;
    public String messageEnabled;
    public String conversationEnabled;
}
