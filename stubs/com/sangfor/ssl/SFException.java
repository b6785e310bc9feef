package com.sangfor.ssl;

/**
 * Stand-in for the SSL VPN SDK's exception.
 */
public class SFException extends Exception {
}
