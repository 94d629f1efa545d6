package com.tordemex.sdkapi;

public interface PushService {
}
