package kr.privovio.manager.util
