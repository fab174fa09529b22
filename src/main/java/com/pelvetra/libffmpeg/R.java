package com.pelvetra.libffmpeg;

public final class R {}
