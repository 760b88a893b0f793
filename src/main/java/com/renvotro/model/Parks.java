package com.renvotro.model;

import java.util.ArrayList;

/**
 * A list of the parks belonging to a studio.
 * 
 */
public class Parks extends ArrayList<Park> {

}
