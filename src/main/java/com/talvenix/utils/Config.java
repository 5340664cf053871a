package com.talvenix.utils;

public class Config {
    // Interval between location updates and between upload rounds, in milliseconds
    public static int UPDATE_DATABASE_TIME = 1000;
}
