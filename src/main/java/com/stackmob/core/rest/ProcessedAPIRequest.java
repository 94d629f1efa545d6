package com.stackmob.core.rest;

public class ProcessedAPIRequest {
}
