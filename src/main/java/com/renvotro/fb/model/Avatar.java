package com.renvotro.fb.model;

/**
 * The picture that the avatar listeners pass on; nothing in the app reads or fills one yet.
 */
public class Avatar {
}
