package com.imusic.imuapp.app;

/**
 * Stand-in for the iMusic SDK's MusicException (not the real SDK): the SDK's checked error.
 */
public class MusicException extends Exception {
}
