/*
 * A resizable list of Restaurant objects that adds no members of its own.
 */
package com.renvotro.model;

import java.util.ArrayList;

public class Restaurants extends ArrayList<Restaurant> {

}
