package com.renvotro.model;

import java.util.ArrayList;

/**
 * A list of the rides belonging to a land.
 * 
 */
public class Rides extends ArrayList<Ride> {

}
