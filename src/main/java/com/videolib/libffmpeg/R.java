package com.videolib.libffmpeg;

public final class R {}
