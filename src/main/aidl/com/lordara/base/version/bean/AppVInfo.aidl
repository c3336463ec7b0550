package com.lordara.base.version.bean;

parcelable AppVInfo;
