package android.os;

// Declares the framework Bundle to aidl, which has no framework.aidl here.
parcelable Bundle;
