package com.stackmob.sdkapi;

public interface PushService {
}
