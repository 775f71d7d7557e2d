package com.gardevik.appproduct.model;

/**
 * Posted once the splash has gone on to the home screen.
 */
public class GotoMainPageEvent {
}
