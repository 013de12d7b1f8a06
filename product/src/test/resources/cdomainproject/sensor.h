#ifndef SENSOR_H
#define SENSOR_H

#define THRESHOLD 42

typedef enum { IDLE, MEASURING, FAILED } SensorMode;

typedef struct {
	int value;
	int count;
	SensorMode mode;
} Reading;

int sensor_scale(int raw);

#endif
