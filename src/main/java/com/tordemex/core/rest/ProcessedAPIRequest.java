package com.tordemex.core.rest;

public class ProcessedAPIRequest {
}
