JDK := $(dir $(realpath $(shell which javac)))..

all: target/libaijnipiv.so
	mvn -B -q compile

target/libaijnipiv.so: stubs/aijnipiv.c
	mkdir -p target
	gcc -shared -fPIC -I$(JDK)/include -I$(JDK)/include/linux -o $@ $< -lcrypto

test: all
	mvn -B test -DargLine=-Djava.library.path=target
