// Stand-in for Firebase Realtime Database (a server holding one JSON tree): the error a listener's
// onCancelled would get. The in-memory tree never cancels a read, so none is ever made here.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
