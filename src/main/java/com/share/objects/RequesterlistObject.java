package com.share.objects;

public class RequesterlistObject {
}
