package com.dradavex.newsflashwrapper;

public final class R
{
}
