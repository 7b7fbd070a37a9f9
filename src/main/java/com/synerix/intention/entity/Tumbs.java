package com.synerix.intention.entity;

public class Tumbs {
}
