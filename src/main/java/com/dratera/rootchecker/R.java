package com.dratera.rootchecker;

public final class R {}
