package com.dradavex.supersonic;

public final class R
{
}
