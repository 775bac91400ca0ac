package com.share.objects;

public class SeekerlistObject {
}
