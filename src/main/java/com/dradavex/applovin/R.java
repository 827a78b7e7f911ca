package com.dradavex.applovin;

public final class R {}
