/*
 * Wraps the trip list reply; callApi reads its public Table list.
 */
package com.talvenix.modals;

import java.io.Serializable;
import java.util.ArrayList;

public class TableModal implements Serializable {
    public ArrayList<Trip> Table;
}
