#!/usr/bin/env python3
"""Writes a plain placeholder PNG: one solid shape in one colour on a transparent ground.

Usage: placeholder.py <out.png> <RRGGBB> [size] [circle|square|bar]
"""
import struct
import sys
import zlib


def png(path, rgb, size=48, shape="circle"):
    r, g, b = (int(rgb[i:i + 2], 16) for i in (0, 2, 4))
    rows = []
    c = (size - 1) / 2.0
    for y in range(size):
        row = bytearray([0])
        for x in range(size):
            if shape == "circle":
                inside = (x - c) ** 2 + (y - c) ** 2 <= (size / 2.0) ** 2
            elif shape == "bar":
                inside = size // 3 <= y < size - size // 3
            else:
                inside = True
            row += bytes([r, g, b, 255 if inside else 0])
        rows.append(bytes(row))
    raw = zlib.compress(b"".join(rows), 9)

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)

    with open(path, "wb") as fh:
        fh.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 6, 0, 0, 0))
                 + chunk(b"IDAT", raw) + chunk(b"IEND", b""))


if __name__ == "__main__":
    png(sys.argv[1], sys.argv[2], int(sys.argv[3]) if len(sys.argv) > 3 else 48,
        sys.argv[4] if len(sys.argv) > 4 else "circle")
