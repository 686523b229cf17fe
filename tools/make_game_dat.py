#!/usr/bin/env python3
"""Writes src/main/resources/game.dat in the layout GameCanvas.readHeaderAndData reads."""
import os
import struct

# Camera scale 10000: one pixel is 10000 world units. mapScale = 2 * mapCols, so a wire point's
# y byte counts 2 pixels; levelGrid[0][type] is the height in pixels at which a unit rides the wire.
MAP_COLS = 25
MAP_SCALE = 2 * MAP_COLS
RIDE = [0] * 25
RIDE[2:7] = [12] * 5
RIDE[20] = RIDE[22] = RIDE[23] = 14
RIDE[24] = 12

# Character types: z (layer), speed x, speed y, weight (50 = no gravity), width, height (pixels),
# category (0/1 enemy, 2 harmless), mode, move type, frame ids (a third one is the death frame),
# frame delay (x10 ms).
FILLER = (1, 0, 0, 50, 1, 1, 2, 3, 0, [57, 57], 10)
TYPES = [FILLER] * 25
# 0: taken by each started tower at x = 0, where no wire is, and dropped at once.
TYPES[0] = (1, 0, 0, 0, 1, 1, 2, 3, 0, [57, 57], 10)
# 2..6: bonuses (2 speed, 3, 4 shield, 5 a star back, 6 double jump).
for t in range(2, 7):
    TYPES[t] = (1, 0, 0, 50, 10, 10, 2, 0, 0, [60, 58], 20)
# 20: walks left; falls off when the player lands in its span.
TYPES[20] = (1, -100, 0, 30, 14, 14, 1, 2, 0, [41, 42, 44], 20)
# 22: a still obstacle whose frame each level sets.
TYPES[22] = (1, 0, 0, 50, 12, 14, 0, 0, 0, [90, 90], 50)
# 23: hangs under the wire when the player lands in its span.
TYPES[23] = (1, 0, 0, 50, 14, 14, 1, 2, 0, [65, 66], 30)
# 24: the score star, 100 points.
TYPES[24] = (1, 0, 0, 50, 8, 8, 2, 0, 0, [57, 57], 50)

POLE_ICON = 15      # a084.png, a grey 6x44 strip tiled down under each pole
INSULATOR = 92      # drawn by Tower on each pole point of its wire
SAG = 6             # mid-span points hang this many pixels lower

# A level: name, length in pixels (the camera stops 176 + Tower.scrollMargin before it), scroll
# speed (x10 px/s), type 22's frame, script, pole x positions and wires. A wire: (tier, first
# pole, heights at its poles (multiples of 4), unit type at the middle of each span or -1).
# Tier 0 wires may take the player at the start (x = 50, the highest one wins).
# Script events: (delay, kind, duration) in 60 ms steps; kind -N shows text N, 1 left, 2 right,
# 3 up (charge, then jump), 4 down.
TUTORIAL = [
    (40, -35, 70), (5, 2, 15), (5, 1, 10),
    (10, -36, 55), (5, 3, 0),
    (30, -37, 55), (5, 3, 9),
    (30, -38, 70),
    (20, -39, 55), (5, 4, 2),
]
P = [2, 140, 280, 420, 560, 700, 840, 980, 1120, 1260, 1400, 1540]
LEVELS = [
    ("Tutorial", 1400, 3, 90, TUTORIAL, P, [
        (0, 0, [40, 40, 44, 40, 40, 40], [-1, 24, 20, -1, 24]),
        (0, 5, [40, 40, 40, 40, 40, 40, 40], [24, -1, 5, -1, 24, -1]),
        (0, 0, [100, 100, 100, 104, 100], [-1, 24, -1, 24]),
        (0, 4, [100, 100, 100, 100, 100], [24, -1, 2, 24]),
        (0, 8, [100, 100, 100, 100], [24, -1, -1]),
        (1, 1, [160, 160, 160, 160, 160, 160], [24, 22, 24, 24, 24]),
        (1, 6, [160, 160, 160, 160, 160, 160], [-1, 24, -1, 24, -1]),
    ]),
    ("Level 1", 1300, 4, 67, [], P[:11], [
        (0, 0, [40, 40, 44, 40], [-1, 24, 24]),
        (0, 3, [40, 36, 40, 40], [5, -1, 24]),
        (0, 6, [40, 40, 40, 40, 40], [24, 24, -1, 24]),
        (0, 0, [100, 100, 104, 100, 100], [-1, 20, -1, 22]),
        (0, 4, [100, 96, 100, 100], [20, 24, 20]),
        (0, 7, [100, 100, 100, 100], [22, 20, -1]),
        (1, 1, [160, 160, 164, 160, 160], [24, 23, 2, 24]),
        (1, 6, [160, 160, 160, 160, 160], [-1, 24, 23, 24]),
    ]),
    ("Level 2", 1500, 4, 69, [], P, [
        (0, 0, [40, 40, 40, 40, 40], [-1, 22, 24, 20]),
        (0, 4, [40, 44, 40, 40], [20, 3, 22]),
        (0, 7, [40, 40, 40, 40, 40], [24, 20, 24, 24]),
        (0, 0, [100, 100, 100, 96], [-1, 20, 23]),
        (0, 3, [96, 100, 104, 100], [20, 4, 22]),
        (0, 6, [100, 100, 100, 100, 100, 100], [23, 20, 22, 5, 24]),
        (1, 1, [160, 156, 160, 160], [24, 6, 23]),
        (1, 5, [160, 160, 160, 160, 160, 160, 160], [24, 23, 24, 20, 24, 24]),
    ]),
]


def pair(v):
    """A number read as two signed bytes, hi*100+lo."""
    hi = int(v / 100)
    return [hi, v - hi * 100]


def wire_points(poles, first, heights, units):
    """(x, y, unit type, frame) for the poles and the middle of each span of a wire."""
    pts = []
    for i, h in enumerate(heights):
        x = poles[first + i]
        pts.append((x, h, -1, INSULATOR))
        if i < len(units):
            nx, nh = poles[first + i + 1], heights[i + 1]
            pts.append(((x + nx) // 2, (h + nh) // 2 - SAG, units[i], -1))
    return pts


def main():
    out = bytearray(b"SPRW")                               # 4 skipped bytes
    # 2 skipped bytes, camera scale 100,0 (10000), map scale and columns, one levelGrid row
    out += bytes([0, 0, 100, 0, MAP_SCALE, MAP_COLS, 1]) + bytes(RIDE)
    out.append(len(TYPES))
    for z, sx, sy, weight, w, h, cat, mode, move, frames, delay in TYPES:
        out += struct.pack("11b", z, *pair(sx), *pair(sy), weight, w, h, cat, mode, move)
        out += struct.pack("%db" % (len(frames) + 1), len(frames), *frames) + bytes([delay])

    towers, data, offsets = [], [], []
    for name, length, speed, frame22, script, poles, wires in LEVELS:
        offsets.append(len(data))
        tops = {}
        first_tower = len(towers)
        for tier, first, heights, units in wires:
            pts = wire_points(poles, first, heights, units)
            towers.append((tier, pts[0][0], pts))
            for x, y, _, frame in pts:
                if frame >= 0:
                    tops[x] = max(tops.get(x, 0), y)
        data += [0, 70, 0, 70, 1, 1, 0]                    # cell size, a 1x1 tile grid
        data += pair(length * 10000 // 6000) + pair(400 * 10000 // 6000)   # x, y limits
        data += [speed, POLE_ICON, frame22, len(tops)]
        for x in sorted(tops):
            data += pair(x) + pair(tops[x] * 10000 // 6000)
        data += [0, 1, 0, 75, len(script)]                 # a skipped byte, one wave, loop byte 75
        for event in script:
            data += list(event)
        data.append(len(towers) - first_tower)
        for i in range(first_tower, len(towers)):
            data += [0, 0, 0, 0, 1, 1, i, 0]               # a spawner starting tower i

    out.append(len(towers))
    for tier, origin, pts in towers:
        out += struct.pack(">bbhb", 76, tier, origin, len(pts))
        out += struct.pack("%db" % len(pts), *[p[3] for p in pts]) + bytes([len(pts)])
        for x, y, unit, _ in pts:
            out += struct.pack("4b", unit, y // 2, *pair(x - origin))
    out.append(len(LEVELS))
    for (name, *_), offset in zip(LEVELS, offsets):
        out += struct.pack(">H", len(name)) + name.encode() + struct.pack(">h", offset)
    out += struct.pack(">h%db" % len(data), len(data), *data)

    path = os.path.join(os.path.dirname(__file__), "..", "src", "main", "resources", "game.dat")
    with open(path, "wb") as f:
        f.write(out)


if __name__ == "__main__":
    main()
