/*
 * Stand-in for Android Social Networks' SocialPerson (see SocialNetworkManager).
 */
package com.androidsocialnetworks.lib;

public class SocialPerson {
    public String id;
    public String name;
    public String nickname;
    public String avatarURL;
    public String profileURL;
}
