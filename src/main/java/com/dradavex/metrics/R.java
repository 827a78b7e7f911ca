package com.dradavex.metrics;

public final class R {
}
