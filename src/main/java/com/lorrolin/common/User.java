package com.lorrolin.common;

/**
 * The signed-in user as the app keeps it.
 */
public class User {
    public int id;
}
