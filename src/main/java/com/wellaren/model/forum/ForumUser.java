package com.wellaren.model.forum;

/**
 * A forum user, as the forum server gives it.
 */
public final class ForumUser {
    public String id;
    public String name;
    public String avatarUrl;
}
