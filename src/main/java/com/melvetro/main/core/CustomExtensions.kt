package com.melvetro.main.core

object CustomExtensions {}
