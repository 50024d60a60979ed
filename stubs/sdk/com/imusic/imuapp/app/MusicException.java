package com.imusic.imuapp.app;

// TODO issue 9
public class MusicException extends Exception {
}
