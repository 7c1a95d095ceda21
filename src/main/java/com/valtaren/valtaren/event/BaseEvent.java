package com.valtaren.valtaren.event;

//所有Event的父类
public class BaseEvent {
}
