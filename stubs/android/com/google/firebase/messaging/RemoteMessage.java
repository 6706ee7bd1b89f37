package com.google.firebase.messaging;

/** Stand-in for Firebase Cloud Messaging's message type. */
public class RemoteMessage {
}
